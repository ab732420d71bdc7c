// Stand-in for the ironSource mediation SDK (ad network, not available here): placement value.
package com.ironsource.mediationsdk.model;

public class Placement {
}
