/*
 * Does arithmetic in a finite field whose size is a power of two, since size - 1 is used as a bit
 * mask. Addition is XOR, and multiplication goes through power and logarithm tables built from a
 * primitive polynomial. Several preset fields are shared as constants. GaloisPoly and
 * ReedSolomonEncoder use a field's tables and its generator base, the exponent at which generator
 * roots start.
 */
package reedsolomon;

public final class GaloisField {
   public static final GaloisField field256 = new GaloisField(0x12d, 256, 1);
   public static final GaloisField field64 = new GaloisField(0x43, 64, 1);

   public static final GaloisField field16 = new GaloisField(0x13, 16, 1);
   public static final GaloisField field256Zero = new GaloisField(0x11d, 256, 0);
   public static final GaloisField field1024 = new GaloisField(0x409, 1024, 1);
   public static final GaloisField field4096 = new GaloisField(0x1069, 4096, 1);
   public static final GaloisField dataField256 = field256;
   public static final GaloisField dataField64 = field64;

   public final int primitive;
   public final int size;
   public final int generatorBase;
   public final int[] expTable;
   public final int[] logTable;
   public final GaloisPoly zero;
   public final GaloisPoly one;

   public GaloisField(int primitive, int size, int gfs) {
      this.primitive = primitive;
      this.size = size;
      this.generatorBase = gfs;
      this.expTable = new int[size];
      this.logTable = new int[size];
      int value = 1;

      for (int i = 0; i < size; ++i) {
         this.expTable[i] = value;
         // Doubling multiplies by the generator; on overflow the primitive polynomial is XORed in
         // and the result masked. In field16 with 0x13 the table runs 1, 2, 4, 8, then 16 becomes
         // 3, then 6, 12, and 24 becomes 11.
         value <<= 1;
         if (value >= size) {
            value = (value ^ primitive) & size - 1;
         }
      }

      // Only the first size - 1 powers are distinct, so logTable[0] stays 0, and log rejects zero.
      for (int i = 0; i < size - 1; ++i) {
         this.logTable[this.expTable[i]] = i;
      }

      this.zero = new GaloisPoly(this, new int[]{0});
      this.one = new GaloisPoly(this, new int[]{1});
   }

   public static int addOrSubtract(int a, int b) {
      return a ^ b;
   }

   public GaloisPoly buildMonomial(int degree, int coefficient) {
      if (degree < 0) {
         throw new IllegalArgumentException();
      } else if (coefficient == 0) {
         return this.zero;
      } else {
         int[] coefficients = new int[degree + 1];
         coefficients[0] = coefficient;
         return new GaloisPoly(this, coefficients);
      }
   }

   /**
    * The exponent must lie in 0 to size - 1; it is not reduced.
    */
   public int exp(int exp) {
      return this.expTable[exp];
   }

   public int getGeneratorBase() {
      return this.generatorBase;
   }

   public GaloisPoly getZero() {
      return this.zero;
   }

   /**
    * alpha^(size-1) is 1, so the inverse of alpha^k is alpha^(size-1-k); in field16, 2 is alpha^1
    * and maps to expTable[14].
    */
   public int inverse(int a) {
      if (a == 0) {
         throw new ArithmeticException();
      } else {
         return this.expTable[this.size - this.logTable[a] - 1];
      }
   }

   public int log(int a) {
      if (a == 0) {
         throw new IllegalArgumentException();
      } else {
         return this.logTable[a];
      }
   }

   public int multiply(int a, int b) {
      // Adds logs modulo size - 1; zero has no log, so it is handled first.
      return a != 0 && b != 0 ? this.expTable[(this.logTable[a] + this.logTable[b]) % (this.size - 1)] : 0;
   }

   public String toString() {
      return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
   }
}
