/*
 * Static helpers for angles in degrees, 2D directions, moving between 3D points and building a
 * rotation matrix from Euler angles. Each helper returns one of the static scratch objects below
 * instead of a new one, so a result is overwritten by the next call that uses the same object.
 * angleToVector and directionBetween share one vector. eulerMatrix also overwrites the vector that
 * moveToward returns. Callers must copy a result they keep.
 */
package com.veltelin.circles;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public abstract class Geometry {

  /**
   * Wraps only once and only above 360: 300+100 gives 40, but exactly 360 stays 360.
   */
  public static float addAngles(float a, float b) {
    float c = a+b;
    if(c > 360.0f) {
      c -= 360.0f;
    }

    return c;
  }

  /**
   * A negative difference wraps once into range: 30-90 gives -60, returned as 300.
   */
  public static float subtractAngles(float a, float b) {
    float c = a-b;
    if(c < 0.0f) {
      c += 360.0f;
    }

    return c;
  }

  public static float addRightAngle(float angle) {
    return addAngles(angle, 90.0f);
  }

  public static float subtractRightAngle(float angle) {
    return subtractAngles(angle, 90.0f);
  }

  /**
   * The angle is turned by 90 degrees before setAngle, which measures from the x axis, so angle 0
   * gives (0,1) and angle 90 gives (-1,0).
   */
  public static Vector2 angleToVector(float angle) {
    tmpDir.set(0.0f, 1.0f);
    tmpDir.setAngle(Geometry.addRightAngle(angle));

    return tmpDir;
  }

  private static Vector2 tmpDir = new Vector2();

  /**
   * Returns vector that indicates the direction between given points.
   */
  public static Vector2 directionBetween(float x1, float y1, float x2, float y2) {
    // From (0,0) to (3,4) the difference (3,4) normalizes to (0.6,0.8).
    tmpDir.set(x2, y2);
    tmpDir.sub(x1, y1);
    tmpDir.nor();
    return tmpDir;
  }

  /**
   * Returns position that is moved from a towards b by relative amount t.
   */
  public static Vector3 moveToward(Vector3 a, Vector3 b, float t) {
    // Normalizing and then scaling by len*t equals a+(b-a)*t: t 0.5 gives the midpoint, and t
    // above 1 goes past b.
    tmpVec.set(b);
    tmpVec.sub(a);
    float len = tmpVec.len();

    tmpVec.nor();
    tmpVec.scl(len*t);

    tmpVecResult.set(a);
    tmpVecResult.add(tmpVec);

    return tmpVecResult;
  }

  /**
   * Returns transformation matrix which rotates by the angles (in degrees)
   * given as x, y and z.
   */
  public static Matrix4 eulerMatrix(float x, float y, float z) {
    // computeEulerAxes writes the x axis into tmpVecResult. The z axis is negated, and tmpVec is
    // reused as a zero translation for the fourth column.
    tmpVec.set(x, y, z);
    computeEulerAxes(tmpVec, tmpVecResult, tmpAxisY, tmpAxisZ);

    tmpAxisZ.x = -tmpAxisZ.x;
    tmpAxisZ.y = -tmpAxisZ.y;
    tmpAxisZ.z = -tmpAxisZ.z;
    tmpVec.set(0.0f, 0.0f, 0.0f);

    tmpMatrix.idt();
    tmpMatrix.set(tmpVecResult, tmpAxisY, tmpAxisZ, tmpVec);
    return tmpMatrix;
  }

  private static void computeEulerAxes(Vector3 eulerAngles, Vector3 xAxis, Vector3 yAxis, Vector3 zAxis) {
    // 0.017453294 converts degrees to radians. The first Euler angle goes into radY and the second
    // into radX, so the sinY and cosY terms below come from the x input.
    float radY = 0.017453294f*eulerAngles.x;
    float radX = 0.017453294f*eulerAngles.y;
    float radZ = 0.017453294f*eulerAngles.z;

    float sinY = (float)Math.sin(radY);
    float sinX = (float)Math.sin(radX);
    float sinZ = (float)Math.sin(radZ);
    float cosY = (float)Math.cos(radY);
    float cosX = (float)Math.cos(radX);
    float cosZ = (float)Math.cos(radZ);

    // Each output vector is one rotated axis and later becomes one column of the matrix built in
    // eulerMatrix.
    xAxis.x = cosX*cosZ;
    xAxis.y = sinY*sinX*cosZ+cosY*sinZ;
    xAxis.z = -cosY*sinX*cosZ+sinY*sinZ;

    yAxis.x = -cosX*sinZ;
    yAxis.y = -sinY*sinX*sinZ+cosY*cosZ;
    yAxis.z = cosZ*sinY+sinZ*(cosY*sinX);

    zAxis.x = sinX;
    zAxis.y = -sinY*cosX;
    zAxis.z = cosY*cosX;
  }

  /**
   * Scratch objects shared by moveToward and eulerMatrix.
   */
  private static Vector3 tmpVec = new Vector3();
  private static Vector3 tmpVecResult = new Vector3();
  private static Vector3 tmpAxisY = new Vector3();
  private static Vector3 tmpAxisZ = new Vector3();
  private static Matrix4 tmpMatrix = new Matrix4();
}
