// Stand-in for the ironSource mediation SDK (ad network, not available here): ad information value.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
