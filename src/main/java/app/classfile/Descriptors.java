/*
 * Walks and prints JVM type and method descriptors. DescriptorIterator steps through a descriptor
 * one type at a time, returning the index where each type starts and tracking whether that type
 * lies in the parameter list. DescriptorPrinter renders descriptors as Java-style text, using
 * toBaseType for primitive symbols. toJvmName and toJavaName switch between dotted and slashed
 * class names.
 */
package app.classfile;

import app.types.JavaType;

public class Descriptors {
    public static class DescriptorIterator {
        /**
         * position is where the next call starts scanning, lastPosition is the start returned by
         * the latest next, and inArguments tells whether that type lay inside the parentheses.
         */
        public boolean inArguments;
        public int lastPosition;
        public int position;

        public String descriptor;

        public boolean hasNext() {
            return this.position < this.descriptor.length();
        }

        /**
         * Skips a leading '(' or ')' (both of them for a method with no parameters), then skips
         * the type's array brackets, and moves position past the type. Because position is
         * recorded before the brackets are skipped, an array type's index points at its first '['.
         * Example: for (I[Ljava/lang/String;)V the calls return 1, 2 and 22, leaving inArguments
         * true, true and false. A descriptor that ends right after a paren makes charAt throw.
         */
        public int next() {
            int returnPos = this.position;
            char currentChar = this.descriptor.charAt(returnPos);
            if (currentChar == '(') {
                this.position++;
                currentChar = this.descriptor.charAt(returnPos + 1);
                this.inArguments = true;
                returnPos = returnPos + 1;
            }
            if (currentChar == ')') {
                this.position++;
                currentChar = this.descriptor.charAt(returnPos + 1);
                this.inArguments = false;
                returnPos = returnPos + 1;
            }
            while (currentChar == '[') {
                currentChar = this.descriptor.charAt(returnPos + 1);
                returnPos = returnPos + 1;
            }
            int newPosition = returnPos + 1;
            if (currentChar == 'L') {
                // An object type runs to the next ';'. If there is none, indexOf gives -1,
                // newPosition becomes 0, and the descriptor is rejected.
                newPosition = this.descriptor.indexOf(59, returnPos) + 1;
                if (newPosition <= 0) {
                    throw new IndexOutOfBoundsException("bad descriptor");
                }
            }
            this.lastPosition = this.position;
            this.position = newPosition;
            return this.lastPosition;
        }

        public DescriptorIterator(String str) {
            this.descriptor = str;
            this.lastPosition = 0;
            this.position = 0;
            this.inArguments = false;
        }
    }

    public static class DescriptorPrinter {
        /**
         * Appends one type starting at pos and returns the index just after it. Each leading '['
         * is counted and later printed as a trailing "[]". An object type is copied up to its ';'
         * with '/' turned into '.'. Any other symbol goes through toBaseType, which returns null
         * for an unknown symbol, so getName then throws NullPointerException. Example:
         * [[Ljava/lang/String; at 0 appends java.lang.String[][] and returns 20.
         */
        public static int appendType(StringBuffer result, int pos, String fullDesc) {
            int numArrayDims = 0;
            char typeSymbol = fullDesc.charAt(pos);
            while (typeSymbol == '[') {
                numArrayDims++;
                typeSymbol = fullDesc.charAt(pos + 1);
                pos++;
            }
            if (typeSymbol == 'L') {
                int pos2 = pos + 1;
                for (char currentChar = fullDesc.charAt(pos2); currentChar != ';'; currentChar = fullDesc.charAt(pos2)) {
                    if (currentChar == '/') {
                        currentChar = '.';
                    }
                    result.append(currentChar);
                    pos2++;
                }
                pos = pos2;
            } else {
                result.append(Descriptors.toBaseType(typeSymbol).getName());
            }
            // Runs numArrayDims times, appending one "[]" on each pass.
            while (true) {
                int numDims = numArrayDims;
                numArrayDims--;
                if (numDims > 0) {
                    result.append("[]");
                } else {
                    return pos + 1;
                }
            }
        }

        // A method descriptor prints only its parameter list
        public static String toPrettyString(String descriptor) {
            StringBuffer builder = new StringBuffer();
            int currentPos = 0;
            if (descriptor.charAt(0) == '(') {
                builder.append('(');
                currentPos = 1;
                while (true) {
                    char currentChar = descriptor.charAt(currentPos);
                    if (currentChar != ')') {
                        // currentPos > 1 holds for every parameter except the first, so commas go
                        // only between types. Example: (IJ)V prints "(", the int and long names
                        // joined by a comma, then ")", and the return type is never read. A method
                        // descriptor without ')' runs off the end and throws.
                        if (currentPos > 1) {
                            builder.append(',');
                        }
                        currentPos = appendType(builder, currentPos, descriptor);
                    } else {
                        builder.append(currentChar);
                        break;
                    }
                }
            } else {
                appendType(builder, currentPos, descriptor);
            }
            return builder.toString();
        }
    }

    /**
     * Converts a dotted class name to the slashed form, for example java.lang.String to
     * java/lang/String.
     */
    public static String toJvmName(String dotName) {
        return dotName.replace('.', '/');
    }

    /**
     * Converts a slashed class name back to dotted form.
     */
    public static String toJavaName(String slashName) {
        return slashName.replace('/', '.');
    }

    /**
     * Maps a primitive or void descriptor symbol to its JavaType constant. Any other symbol,
     * including 'L' and '[', gives null.
     */
    public static JavaType toBaseType(char typeSymbol) {
        if (typeSymbol == 'F') {
            return JavaType.floatType;
        }
        if (typeSymbol != 'S') {
            if (typeSymbol != 'V') {
                if (typeSymbol != 'Z') {
                    if (typeSymbol != 'I') {
                        if (typeSymbol != 'J') {
                            switch (typeSymbol) {
                                case 'B':
                                    return JavaType.byteType;
                                case 'C':
                                    return JavaType.charType;
                                case 'D':
                                    return JavaType.doubleType;
                                default:
                                    return null;
                            }
                        }
                        return JavaType.longType;
                    }
                    return JavaType.intType;
                }
                return JavaType.booleanType;
            }
            return JavaType.voidType;
        }
        return JavaType.shortType;
    }

    public static String toString(String description) {
        return DescriptorPrinter.toPrettyString(description);
    }
}
