package com.quadeno.zalo.zmediaplayer.ui;

/**
 * Maps an angle in degrees to one of four swipe directions. Each range includes its lower bound
 * and excludes its upper one.
 */
public enum Direction {
  up, down, left, right;

  /**
   * Examples: 90 and 45 give up, 0 gives right, 225 gives down, 135 gives left. Values of 360 or
   * more, or below 0, also fall through to left.
   */
  public static Direction get(double angle) {
    if (inRange(angle, 45, 135)) {
      return Direction.up;
    } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
      return Direction.right;
    } else if (inRange(angle, 225, 315)) {
      return Direction.down;
    } else {
      return Direction.left;
    }
  }

  private static boolean inRange(double angle, float init, float end) {
    return (angle >= init) && (angle < end);
  }
}
