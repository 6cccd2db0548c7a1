/*
 * Geometry helpers for map routes: finding which segment of a LatLng path a point lies on within a
 * distance tolerance, computing a polyline's bounding corners, and summing its length. indexOnPath
 * drives the segment search. In geodesic mode it tests each great-circle segment with
 * isOnSegmentGC, which uses sinDeltaBearing; otherwise it works in Mercator coordinates with
 * closestPointAround. Angles are in radians and distances mostly haversine values from MathUtil,
 * so comparisons avoid inverse trig calls.
 */
package br.com.evtetix.passenger.drivermachine.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.List;

public class PolylineUtil {
  /**
   * Returns the sine of the angle between the direction from point 1 to point 3 and the direction
   * from point 1 to point 2; (a, b) and (c, d) are the components of those two directions. When
   * either direction has zero length the denominator is zero and 1 is returned.
   */
  private static double sinDeltaBearing(double lat1, double lng1,
                                        double lat2, double lng2,
                                        double lat3, double lng3) {
    double sinLat1 = Math.sin(lat1);
    double cosLat2 = Math.cos(lat2);
    double cosLat3 = Math.cos(lat3);
    double lat31 = lat3 - lat1;
    double lng31 = lng3 - lng1;
    double lat21 = lat2 - lat1;
    double lng21 = lng2 - lng1;
    double a = Math.sin(lng31) * cosLat3;
    double c = Math.sin(lng21) * cosLat2;
    double b = Math.sin(lat31) + 2 * sinLat1 * cosLat3 * MathUtil.hav(lng31);
    double d = Math.sin(lat21) + 2 * sinLat1 * cosLat2 * MathUtil.hav(lng21);
    double denom = (a * a + b * b) * (c * c + d * d);
    return denom <= 0 ? 1 : (a * d - b * c) / Math.sqrt(denom);
  }

  private static boolean isOnSegmentGC(double lat1, double lng1,
                                       double lat2, double lng2,
                                       double lat3, double lng3, double havTolerance) {
    double havDist13 = MathUtil.havDistance(lat1, lat3, lng1 - lng3);
    // Being within tolerance of either end point accepts immediately, which also covers
    // zero-length segments.
    if (havDist13 <= havTolerance) {
      return true;
    }
    double havDist23 = MathUtil.havDistance(lat2, lat3, lng2 - lng3);
    if (havDist23 <= havTolerance) {
      return true;
    }
    // Cross-track distance comes from the distance to point 1 times the sine of the bearing
    // difference; a point farther than the tolerance from the whole great circle is rejected.
    double sinBearing = sinDeltaBearing(lat1, lng1, lat2, lng2, lat3, lng3);
    double sinDist13 = MathUtil.sinFromHav(havDist13);
    double havCrossTrack = MathUtil.havFromSin(sinDist13 * sinBearing);
    if (havCrossTrack > havTolerance) {
      return false;
    }
    double havDist12 = MathUtil.havDistance(lat1, lat2, lng1 - lng2);
    double term = havDist12 + havCrossTrack * (1 - 2 * havDist12);
    // If either end-point distance exceeds term, point 3 lies beyond an end of the segment rather
    // than beside it.
    if (havDist13 > term || havDist23 > term) {
      return false;
    }
    // For havDist12 below 0.74 the checks above settle the answer; longer segments also need the
    // along-track test, which accepts when the sine of the summed along-track distances is
    // positive.
    if (havDist12 < 0.74) {
      return true;
    }
    double cosCrossTrack = 1 - 2 * havCrossTrack;
    double havAlongTrack13 = (havDist13 - havCrossTrack) / cosCrossTrack;
    double havAlongTrack23 = (havDist23 - havCrossTrack) / cosCrossTrack;
    double sinSumAlongTrack = MathUtil.sinSumFromHav(havAlongTrack13, havAlongTrack23);
    return sinSumAlongTrack > 0;
  }


  /**
   * Returns null unless origin has longitude 0, which indexOnPath always provides. For each of the
   * three candidates it takes directionPoint2's latitude with the candidate's longitude and
   * projects it onto the segment from origin to directionPoint1, with the fraction clamped to
   * 0..1. It keeps the projection with the smallest squared planar distance.
   */
  static LatLng closestPointAround(LatLng origin, LatLng directionPoint1, LatLng directionPoint2) {
    if (origin == null || origin.longitude != 0) {
      return null;
    }
    LatLng closestPoint = directionPoint2;
    double minDistanceSquared = Double.POSITIVE_INFINITY;
    for (LatLng p : new LatLng[]{directionPoint2, origin, directionPoint1}) {
      LatLng pSeg1 = new LatLng(directionPoint2.latitude, p.longitude);
      double vx = directionPoint1.latitude - origin.latitude;
      double vy = directionPoint1.longitude - origin.longitude;
      double lenSquared = vx * vx + vy * vy;
      double a = 0;
      if (lenSquared > 0) {
        a = MathUtil.clamp(
          ((pSeg1.latitude - origin.latitude) * vx + pSeg1.longitude * vy) / lenSquared,
          0.0, 1.0);
      }
      LatLng closestPointForResult = new LatLng(origin.latitude + a * vx, a * vy);
      double distanceSquared = ((pSeg1.latitude - closestPointForResult.latitude)
        * (pSeg1.latitude - closestPointForResult.latitude)) +
        ((pSeg1.longitude - closestPointForResult.longitude) *
          (pSeg1.longitude - closestPointForResult.longitude));
      if (distanceSquared < minDistanceSquared) {
        minDistanceSquared = distanceSquared;
        closestPoint = closestPointForResult;
      }
    }
    return closestPoint;
  }

  /**
   * Returns the index of the path point that starts the segment containing point, or -1 for an
   * empty path or no match; tolerance is turned into an angle by dividing by 6371009.
   */
  public static int indexOnPath(LatLng point,
                                List<LatLng> path,
                                boolean geodesic,
                                double tolerance) {
    if (path.size() == 0) {
      return -1;
    }
    double angTolerance = tolerance / 6371009;
    double havTolerance = MathUtil.hav(angTolerance);
    double lat3 = Math.toRadians(point.latitude);
    double lng3 = Math.toRadians(point.longitude);
    LatLng prev = path.get(0);
    double lat1 = Math.toRadians(prev.latitude);
    double lng1 = Math.toRadians(prev.longitude);
    int idx = 0;
    int closestIdx = -1;
    if (geodesic) {
      for (LatLng point2 : path) {
        double lat2 = Math.toRadians(point2.latitude);
        double lng2 = Math.toRadians(point2.longitude);
        if (isOnSegmentGC(lat1, lng1, lat2, lng2, lat3, lng3, havTolerance)) {
          // idx counts path points, so the matched segment ends at idx and starts at idx - 1.
          // Example: a point between path[1] and path[2] matches at idx 2 and returns 1; the first
          // pass compares path[0] with itself, so a point near it returns 0.
          return Math.max(0, idx - 1);
        }
        lat1 = lat2;
        lng1 = lng2;
        ++idx;
      }
    } else {
      // Non-geodesic mode skips segments whose latitude range stays more than the tolerance away
      // from the point. The rest are measured in Mercator y, with longitudes taken relative to the
      // segment start and wrapped into -π..π.
      double minAcceptedLat = lat3 - angTolerance;
      double maxAcceptedLat = lat3 + angTolerance;
      double y1 = MathUtil.mercator(lat1);
      double y3 = MathUtil.mercator(lat3);
      double closestDistSquared = Double.POSITIVE_INFINITY;
      for (LatLng point2 : path) {
        double lat2 = Math.toRadians(point2.latitude);
        double y2 = MathUtil.mercator(lat2);
        double lng2 = Math.toRadians(point2.longitude);
        if (Math.max(lat1, lat2) >= minAcceptedLat && Math.min(lat1, lat2) <= maxAcceptedLat) {
          double x2 = MathUtil.wrap(lng2 - lng1, -Math.PI, Math.PI);
          double x3Base = MathUtil.wrap(lng3 - lng1, -Math.PI, Math.PI);
          LatLng origin = new LatLng(y1, 0);
          LatLng p1 = new LatLng(y2, x2);
          LatLng p2 = new LatLng(y3, x3Base);
          LatLng xTrack = closestPointAround(origin, p1, p2);
          if (xTrack != null) {
            double lat4 = MathUtil.inverseMercator(xTrack.latitude);
            double lng4 = xTrack.longitude;
            double distSquared = MathUtil.havDistance(lat3, lat4, x3Base - lng4);
            // Unlike geodesic mode, which returns the first matching segment, this keeps the
            // segment whose projected point is closest and within tolerance.
            if (distSquared < havTolerance && distSquared < closestDistSquared) {
              closestDistSquared = distSquared;
              closestIdx = idx;
            }
          }
        }
        lat1 = lat2;
        lng1 = lng2;
        y1 = y2;
        ++idx;
      }
      if (closestIdx >= 0) {
        return Math.max(0, closestIdx - 1);
      }
    }
    return -1;
  }

  /**
   * Returns {northEast, southWest} built from the largest and smallest latitude and longitude
   * among the route's points.
   */
  public static LatLng[] getBounds(Polyline rota) {
    double northLimit = Double.NEGATIVE_INFINITY;
    double southLimit = Double.POSITIVE_INFINITY;
    double westLimit = Double.POSITIVE_INFINITY;
    double eastLimit = Double.NEGATIVE_INFINITY;
    for (LatLng point : rota.getPoints()) {
      if (point.latitude > northLimit)
        northLimit = point.latitude;

      if (point.latitude < southLimit)
        southLimit = point.latitude;

      if (point.longitude > eastLimit)
        eastLimit = point.longitude;

      if (point.longitude < westLimit)
        westLimit = point.longitude;

    }
    LatLng northEastLimit = new LatLng(northLimit, eastLimit);
    LatLng southWestLimit = new LatLng(southLimit, westLimit);

    return new LatLng[]{northEastLimit, southWestLimit};
  }

  /**
   * Sums SphericalUtil.computeDistanceBetween over consecutive points, giving meters; fewer than
   * two points gives 0. Example: three points 100 m and 50 m apart give 150.
   */
  public static double calcularDistanciaPolyline(PolylineOptions polyline) {
    List<LatLng> pontos = polyline.getPoints();
    double distanciaTotal = 0;
    if (pontos.size() >= 2) {
      for (int i = 0; i < pontos.size() - 1; ++i) {
        distanciaTotal += SphericalUtil.computeDistanceBetween(pontos.get(i), pontos.get(i + 1));
      }
    }

    return distanciaTotal;
  }
}
