package com.galranex.aesjni;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: the AES demo encrypts {1, 2, 3, 4} through the native library CIIIAES, decrypts it and
 * shows the four bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void roundTripShowsTheFourBytes()
	{
		Robolectric.buildActivity(MainActivity.class).setup();

		assertEquals("[1, 2, 3, 4]", ShadowToast.getTextOfLatestToast());
	}
}
