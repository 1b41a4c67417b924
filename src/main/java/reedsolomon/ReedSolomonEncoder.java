/*
 * Computes Reed-Solomon check symbols over a GaloisField and writes them into the tail of the
 * caller's array, leaving the data part untouched. Generator polynomials are built on demand and
 * cached by degree in this encoder, so later calls with the same or a lower degree reuse them.
 */
package reedsolomon;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {
    public final GaloisField field;
    public final List cachedGenerators;

    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        this.cachedGenerators = new ArrayList();
        this.cachedGenerators.add(new GaloisPoly(field, new int[]{1}));
    }

    /**
     * The generator of degree d is the product of (x + alpha^(i + generatorBase)) for i from 0 to
     * d - 1, extended one factor at a time from the largest cached one; with XOR arithmetic, + and
     * - are the same.
     */
    public final GaloisPoly getGenerator(int degree) {
        GaloisPoly lastGenerator;
        if (degree >= this.cachedGenerators.size()) {
            lastGenerator = (GaloisPoly)this.cachedGenerators.get(this.cachedGenerators.size() - 1);

            for(int d = this.cachedGenerators.size(); d <= degree; ++d) {
                GaloisPoly nextGenerator = lastGenerator.multiply(new GaloisPoly(this.field, new int[]{1, this.field.exp(d - 1 + this.field.getGeneratorBase())}));
                this.cachedGenerators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }

        return (GaloisPoly)this.cachedGenerators.get(degree);
    }

    /**
     * ecBytes must be nonzero and below the array length. The data is shifted up by x^ecBytes and
     * divided by the generator, and the remainder becomes the check symbols.
     */
    public void encode(int[] toEncode, int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        } else {
            int dataBytes = toEncode.length - ecBytes;
            if (dataBytes <= 0) {
                throw new IllegalArgumentException("No data bytes provided");
            } else {
                GaloisPoly generator = this.getGenerator(ecBytes);
                int[] infoCoefficients = new int[dataBytes];
                System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
                GaloisPoly info = new GaloisPoly(this.field, infoCoefficients);
                info = info.multiplyByMonomial(ecBytes, 1);
                GaloisPoly remainder = info.divide(generator)[1];
                int[] coefficients = remainder.getCoefficients();
                // The remainder can be shorter than ecBytes once leading zeros are stripped, so
                // the gap is zero-filled to keep it right-aligned. With length 10 and ecBytes 4,
                // data fills indices 0-5, and a 3-coefficient remainder leaves a zero at 6 and
                // lands at 7-9.
                int numZeroCoefficients = ecBytes - coefficients.length;

                for(int i = 0; i < numZeroCoefficients; ++i) {
                    toEncode[dataBytes + i] = 0;
                }

                System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
            }
        }
    }
}
