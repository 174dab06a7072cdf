/*
 * Carries one mutable flag, hiddenSearch, which the constructor sets and the getter and setter
 * pair reads or replaces.
 */
package com.drateria.locationmanager.bean;

public class MessageEvent {

		private boolean hiddenSearch;

		public MessageEvent(boolean hiddenSearch){

				this.hiddenSearch = hiddenSearch;

		}

		public boolean isHiddenSearch() {

				return hiddenSearch;

		}

		public void setHiddenSearch(boolean hiddenSearch) {

				this.hiddenSearch = hiddenSearch;

		}

}
