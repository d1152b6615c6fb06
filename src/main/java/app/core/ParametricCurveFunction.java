/*
 * Evaluates one transfer curve, picked by type. Types 0, 1, 4 and 5 delegate to the forward and
 * inverse helpers of TransferCurves. Types 2 and 3 compute a gamma curve with a linear segment
 * inline, and type 6 and every other value undo them.
 */
package app.core;

import androidx.compose.ui.graphics.colorspace.DoubleFunction;
import androidx.compose.ui.graphics.colorspace.TransferParameters;

public final class ParametricCurveFunction implements DoubleFunction {
    public final int type;
    public final TransferParameters params;

    public ParametricCurveFunction(TransferParameters params, int type) {
        this.type = type;
        this.params = params;
    }

    @Override
    public final double invoke(double x) {
        int kind = this.type;
        TransferParameters curve = this.params;
        switch (kind) {
            case 0: {
                float[] constants = TransferCurves.constants;
                return TransferCurves.forward(curve, x);
            }
            case 1: {
                float[] constants = TransferCurves.constants;
                return TransferCurves.forwardExtended(curve, x);
            }
            case 2: {
                double b = curve.getA();
                double c = curve.getB();
                double d = curve.getC();
                double e = curve.getD();
                double a = curve.getGamma();
                // At or above threshold D the curve is (A·x + B)^gamma, and below it C·x; with
                // A=1, B=0, C=0.5, D=0.1 and gamma=2, x=0.5 gives 0.25 and x=0.05 gives 0.025.
                return x >= e ? Math.pow((b * x) + c, a) : x * d;
            }
            case 3: {
                double b = curve.getA();
                double c = curve.getB();
                double d = curve.getC();
                double e = curve.getD();
                double f = curve.getE();
                double g = curve.getF();
                double a = curve.getGamma();
                // Same as type 2 with offsets: E is added on the power branch and F on the linear
                // one.
                return x >= e ? Math.pow((b * x) + c, a) + f : (d * x) + g;
            }
            case 4: {
                float[] constants = TransferCurves.constants;
                return TransferCurves.inverse(curve, x);
            }
            case 5: {
                float[] constants = TransferCurves.constants;
                return TransferCurves.inverseExtended(curve, x);
            }
            case 6: {
                double b = curve.getA();
                double c = curve.getB();
                double d = curve.getC();
                double e = curve.getD();
                double a = curve.getGamma();
                // The threshold is D·C, the forward curve's output at D; with the type 2 numbers,
                // 0.25 maps back to 0.5 and 0.025 back to 0.05.
                return x >= e * d ? (Math.pow(x, 1.0d / a) - c) / b : x / d;
            }
            default: {
                double b = curve.getA();
                double c = curve.getB();
                double d = curve.getC();
                double e = curve.getD();
                double f = curve.getE();
                double g = curve.getF();
                double a = curve.getGamma();
                // Undoes type 3: the threshold D·C + F is the linear branch's value at D, and E
                // and F are subtracted before inverting.
                return x >= e * d + g ? (Math.pow(x - f, 1.0d / a) - c) / b : (x - g) / d;
            }
        }
    }
}
