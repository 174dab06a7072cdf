package com.drateria.locationmanager;

import com.drateria.locationmanager.application.WhereApplication;

/**
 * The real WhereApplication for the tests. Robolectric calls onTerminate after every test, and
 * WhereApplication's onTerminate ends the process through exitApp's System.exit, which would end
 * the test JVM; only that emulator-only hook is left out here.
 */
public class TestWhereApplication extends WhereApplication
{
	@Override
	public void onTerminate()
	{
	}
}
