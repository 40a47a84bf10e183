// Stand-in for the flowing-drawer library's LeftDrawerLayout, which no registry here serves:
// MainActivity only declares a field of this type, so the bare type is enough.
package com.mxn.soul.flowingdrawer_core;

/**
 * Unlike the library's LeftDrawerLayout, which is a ViewGroup, this is a bare class with no view
 * behaviour.
 */
public class LeftDrawerLayout {
}
