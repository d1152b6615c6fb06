package app.core;

import androidx.compose.ui.graphics.colorspace.TransferParameters;

/**
 * The parametric transfer functions of Compose's RGB colour spaces (ui-graphics keeps them
 * internal), applied to the magnitude of x with its sign kept: forward is the electro-optical
 * response, inverse its reciprocal; the extended forms add the e and f offsets.
 */
public final class TransferCurves {
    /** Read by ParametricCurveFunction before each transfer; no transfer depends on it. */
    public static final float[] constants = new float[0];

    private TransferCurves() {
    }

    public static double forward(TransferParameters p, double x) {
        double v = Math.abs(x);
        // The curve is linear (c·v) below d and a power curve at or above it; v equal to d takes
        // the power branch.
        double r = v >= p.getD() ? Math.pow(p.getA() * v + p.getB(), p.getGamma()) : p.getC() * v;
        return Math.copySign(r, x);
    }

    public static double forwardExtended(TransferParameters p, double x) {
        double v = Math.abs(x);
        // e and f shift the power and linear branches; with both 0, this equals forward.
        double r = v >= p.getD() ? Math.pow(p.getA() * v + p.getB(), p.getGamma()) + p.getE() : p.getC() * v + p.getF();
        return Math.copySign(r, x);
    }

    public static double inverse(TransferParameters p, double x) {
        double v = Math.abs(x);
        // The switch point is d·c, the value the linear forward branch reaches at v = d.
        double r = v >= p.getD() * p.getC() ? (Math.pow(v, 1.0d / p.getGamma()) - p.getB()) / p.getA() : v / p.getC();
        return Math.copySign(r, x);
    }

    public static double inverseExtended(TransferParameters p, double x) {
        double v = Math.abs(x);
        double r = v >= p.getD() * p.getC() ? (Math.pow(v - p.getE(), 1.0d / p.getGamma()) - p.getB()) / p.getA() : (v - p.getF()) / p.getC();
        return Math.copySign(r, x);
    }
}
