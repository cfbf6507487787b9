// Stand-in for NCalendar (not the real library): how a calendar selects dates.
package com.necer.enumeration;

public enum SelectedModel {
    SINGLE_SELECTED,
    SINGLE_UNSELECTED
}
