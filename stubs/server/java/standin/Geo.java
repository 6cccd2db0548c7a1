// Stand-in for the taxi backend (test/try use only): distance, route and polyline arithmetic used by
// the estimates, the dispatch and the stand-in of Google's Directions answers.
package standin;

import java.util.ArrayList;
import java.util.List;

final class Geo {
    private Geo() {}

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Sum of the legs of a path given as {lat, lng} pairs. */
    static double km(List<double[]> pontos) {
        double total = 0;
        for (int i = 1; i < pontos.size(); i++) {
            double[] a = pontos.get(i - 1), b = pontos.get(i);
            total += km(a[0], a[1], b[0], b[1]);
        }
        return total;
    }

    /** Whole minutes at the given average speed, at least 1. */
    static int minutos(double km, double velocidadeKmh) {
        return Math.max(1, (int) Math.ceil(km / velocidadeKmh * 60.0));
    }

    /** The path with 8 straight steps between each pair of points. */
    static List<double[]> interpolar(List<double[]> pontos) {
        List<double[]> saida = new ArrayList<>();
        for (int i = 0; i < pontos.size(); i++) {
            double[] b = pontos.get(i);
            if (i > 0) {
                double[] a = pontos.get(i - 1);
                for (int k = 1; k < 8; k++) {
                    double t = k / 8.0;
                    saida.add(new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
                }
            }
            saida.add(b);
        }
        return saida;
    }

    /** Google's encoded polyline format. */
    static String polyline(List<double[]> pontos) {
        StringBuilder sb = new StringBuilder();
        long latAnt = 0, lngAnt = 0;
        for (double[] p : pontos) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            codificar(lat - latAnt, sb);
            codificar(lng - lngAnt, sb);
            latAnt = lat;
            lngAnt = lng;
        }
        return sb.toString();
    }

    private static void codificar(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : (v << 1);
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
