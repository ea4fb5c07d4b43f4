package hms.core;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A thread safe calculator for distance between points.
 * 
 */
public class DistanceCalculator {

  /**
   * One static lock serializes every call across all threads.
   */
  private static ReentrantLock lock = new ReentrantLock();
  
  /**
   * Calculate the great circle distance between two points given as latitude,
   * longitude in radians, on a sphere of radius 6370.0.
   * 
   * @param lat1
   * @param lon1
   * @param lat2
   * @param lon2
   * @return distance scaled by the radius 6370.0
   */
  public static double greatCircleDistance(double lat1, double lon1,
          double lat2, double lon2) {
    lock.lock();
    try {
      double d = 0;
      // Near-identical points return 0 directly; rounding could push the acos argument just above
      // 1 and produce NaN.
      if(Math.abs(lat1-lat2) < 1e-10 && Math.abs(lon1-lon2) < 1e-10){
        return d;
      }
      // Colatitude, measured from the pole, as the spherical law of cosines below expects.
      double theta_1=Math.PI/2.0-lat1;
      double theta_2=Math.PI/2.0-lat2;

      d=6370.0*Math.acos(Math.cos(theta_1)*Math.cos(theta_2)+ Math.sin(theta_1)*Math.sin(theta_2)*Math.cos(lon2-lon1));
      return d;
    } finally {
      lock.unlock();
    }
  }
  
}
