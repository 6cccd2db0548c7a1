package br.com.evtetix.passenger.drivermachine.util;

/**
 * Funções de geometria esférica usadas pelo PolylineUtil (mesmo contrato das de android-maps-utils).
 */
class MathUtil {

    private MathUtil() {
    }

    /** Limita x ao intervalo [low, high]. */
    static double clamp(double x, double low, double high) {
        return x < low ? low : (x > high ? high : x);
    }

    /** Devolve n dentro de [min, max), dando a volta (ex.: longitudes). */
    static double wrap(double n, double min, double max) {
        return (n >= min && n < max) ? n : (mod(n - min, max - min) + min);
    }

    private static double mod(double x, double m) {
        return ((x % m) + m) % m;
    }

    /** Y de Mercator de uma latitude em radianos. */
    static double mercator(double lat) {
        return Math.log(Math.tan(lat * 0.5 + Math.PI / 4));
    }

    /** Latitude em radianos de um Y de Mercator. */
    static double inverseMercator(double y) {
        return 2 * Math.atan(Math.exp(y)) - Math.PI / 2;
    }

    /** Haversine de x: sin(x/2)^2. */
    static double hav(double x) {
        double sinHalf = Math.sin(x * 0.5);
        return sinHalf * sinHalf;
    }

    /** sin a partir do hav, para ângulos em [0, PI]. */
    static double sinFromHav(double h) {
        return 2 * Math.sqrt(h * (1 - h));
    }

    /** hav a partir do sin, para ângulos em [0, PI/2]. */
    static double havFromSin(double x) {
        double x2 = x * x;
        return x2 / (1 + Math.sqrt(1 - x2)) * .5;
    }

    /** sin(arcHav(x) + arcHav(y)). */
    static double sinSumFromHav(double x, double y) {
        double a = Math.sqrt(x * (1 - x));
        double b = Math.sqrt(y * (1 - y));
        return 2 * (a + b - 2 * (a * y + b * x));
    }

    /** hav da distância entre dois pontos (radianos). */
    static double havDistance(double lat1, double lat2, double dLng) {
        return hav(lat1 - lat2) + hav(dLng) * Math.cos(lat1) * Math.cos(lat2);
    }
}
