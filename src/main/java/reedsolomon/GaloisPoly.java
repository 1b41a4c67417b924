/*
 * Represents a polynomial over a GaloisField. Coefficients run from the highest degree down to the
 * constant term with leading zeros stripped, so the zero polynomial is exactly {0}. add, multiply,
 * multiplyByMonomial and divide write their results into new arrays and leave both operands'
 * arrays untouched, which lets the encoder reuse cached generators. Every binary operation
 * requires both operands to hold the same field object.
 */
package reedsolomon;

public final class GaloisPoly {
    public final GaloisField field;
    public final int[] coefficients;

    /**
     * An empty array is rejected. When no stripping is needed, the given array is kept rather than
     * copied, so later writes to it change the polynomial. {0, 0, 5, 1} becomes {5, 1}, that is 5x
     * + 1, and {0, 0} becomes {0}.
     */
    public GaloisPoly(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        } else {
            this.field = field;
            int coefficientsLength = coefficients.length;
            int first;
            if (coefficientsLength > 1 && coefficients[0] == 0) {
                first = 1;

                while (first < coefficientsLength && coefficients[first] == 0) {
                    ++first;
                }

                if (first == coefficientsLength) {
                    this.coefficients = new int[]{0};
                } else {
                    this.coefficients = new int[coefficientsLength - first];
                    System.arraycopy(coefficients, first, this.coefficients, 0, this.coefficients.length);
                }
            } else {
                this.coefficients = coefficients;
            }

        }
    }

    /**
     * Aligns both arrays at the constant term and XORs the overlapping coefficients, copying the
     * top lengthDiff coefficients of the longer one unchanged; {1, 2, 3} plus {4, 5} gives {1,
     * 2^4, 3^5}. Equal leading terms cancel, and the constructor strips them.
     */
    public GaloisPoly add(GaloisPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (this.isZero()) {
            return other;
        } else if (other.isZero()) {
            return this;
        } else {
            int[] smallerCoefficients = this.coefficients;
            int[] largerCoefficients = other.coefficients;
            if (smallerCoefficients.length > largerCoefficients.length) {
                int[] temp = smallerCoefficients;
                smallerCoefficients = largerCoefficients;
                largerCoefficients = temp;
            }

            int[] sumDiff = new int[largerCoefficients.length];
            int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
            System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

            for (int i = lengthDiff; i < largerCoefficients.length; ++i) {
                sumDiff[i] = GaloisField.addOrSubtract(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
            }

            return new GaloisPoly(this.field, sumDiff);
        }
    }

    /**
     * Long division: each round cancels the remainder's leading term by subtracting the divisor,
     * scaled by the ratio of leading coefficients and shifted by the degree difference, and adds
     * the same monomial to the quotient. Returns {quotient, remainder}, where the remainder ends
     * with a lower degree than the divisor or is zero.
     */
    public GaloisPoly[] divide(GaloisPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (other.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        } else {
            GaloisPoly quotient = this.field.getZero();
            GaloisPoly remainder = this;
            int denominatorLeadingTerm = other.getCoefficient(other.getDegree());
            int inverseDenominatorLeadingTerm = this.field.inverse(denominatorLeadingTerm);

            // The isZero test ends the loop on a zero remainder, whose degree 0 would otherwise
            // keep matching a degree-0 divisor while scale stays 0.
            while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) {
                int degreeDifference = remainder.getDegree() - other.getDegree();
                int scale = this.field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseDenominatorLeadingTerm);
                GaloisPoly term = other.multiplyByMonomial(degreeDifference, scale);
                GaloisPoly iterationQuotient = this.field.buildMonomial(degreeDifference, scale);
                quotient = quotient.add(iterationQuotient);
                remainder = remainder.add(term);
            }

            return new GaloisPoly[]{quotient, remainder};
        }
    }

    /**
     * Degree counts from the end of the array, so degree 0 is the last element.
     */
    public int getCoefficient(int degree) {
        return this.coefficients[this.coefficients.length - 1 - degree];
    }

    public int[] getCoefficients() {
        return this.coefficients;
    }

    public int getDegree() {
        return this.coefficients.length - 1;
    }

    /**
     * Relies on the stripping rule: only the zero polynomial has a leading 0.
     */
    public boolean isZero() {
        return this.coefficients[0] == 0;
    }

    /**
     * Schoolbook product: term i of this and term j of other are added into index i + j. If either
     * operand is zero, the field's shared zero is returned.
     */
    public GaloisPoly multiply(GaloisPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (!this.isZero() && !other.isZero()) {
            int[] aCoefficients = this.coefficients;
            int aLength = aCoefficients.length;
            int[] bCoefficients = other.coefficients;
            int bLength = bCoefficients.length;
            int[] product = new int[aLength + bLength - 1];

            for (int i = 0; i < aLength; ++i) {
                int aCoeff = aCoefficients[i];

                for (int j = 0; j < bLength; ++j) {
                    product[i + j] = GaloisField.addOrSubtract(product[i + j], this.field.multiply(aCoeff, bCoefficients[j]));
                }
            }

            return new GaloisPoly(this.field, product);
        } else {
            return this.field.getZero();
        }
    }

    /**
     * Multiplies each coefficient by the scalar and appends degree zeros at the low end, shifting
     * up by x^degree; {3, 1} with degree 2 and scalar c gives {3c, c, 0, 0}.
     */
    public GaloisPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.field.getZero();
        } else {
            int size = this.coefficients.length;
            int[] product = new int[size + degree];

            for (int i = 0; i < size; ++i) {
                product[i] = this.field.multiply(this.coefficients[i], coefficient);
            }

            return new GaloisPoly(this.field, product);
        }
    }

    /**
     * Prints terms from the highest degree down, writing coefficients as powers of a through the
     * field log and leaving out a coefficient of 1 except on the constant; {1, 2, 1} prints x^2 +
     * ax + 1.
     */
    public String toString() {
        StringBuilder result = new StringBuilder(this.getDegree() * 8);

        for (int degree = this.getDegree(); degree >= 0; --degree) {
            int coefficient = this.getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    result.append(" - ");
                    coefficient = -coefficient;
                } else if (result.length() > 0) {
                    result.append(" + ");
                }

                if (degree == 0 || coefficient != 1) {
                    int alphaPower = this.field.log(coefficient);
                    if (alphaPower == 0) {
                        result.append('1');
                    } else if (alphaPower == 1) {
                        result.append('a');
                    } else {
                        result.append("a^");
                        result.append(alphaPower);
                    }
                }

                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }

        return result.toString();
    }
}
