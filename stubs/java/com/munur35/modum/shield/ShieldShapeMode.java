// Stand-in for ShieldGrid's ShieldShapeMode.
package com.munur35.modum.shield;

public enum ShieldShapeMode {
    BOX, HULL
}
