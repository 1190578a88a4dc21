/*
 * Decodes the raw bytes of an annotations attribute into Annotation objects and prints them.
 * AttributeScanner walks the byte layout: each read method takes the offset where an item starts
 * and returns the offset just past it, and it passes the constant-pool indices it decodes to visit
 * hooks. AnnotationsParser overrides those hooks and readers to build objects. Partial results
 * travel between nested calls through its fields, so each caller copies a field right after the
 * call that set it.
 */
package app.classfile;

import app.classfile.annotation.Annotation;
import app.classfile.annotation.AnnotationMemberValue;
import app.classfile.annotation.ArrayMemberValue;
import app.classfile.annotation.BooleanMemberValue;
import app.classfile.annotation.ByteMemberValue;
import app.classfile.annotation.CharMemberValue;
import app.classfile.annotation.ClassMemberValue;
import app.classfile.annotation.DoubleMemberValue;
import app.classfile.annotation.EnumMemberValue;
import app.classfile.annotation.FloatMemberValue;
import app.classfile.annotation.IntegerMemberValue;
import app.classfile.annotation.LongMemberValue;
import app.classfile.annotation.MemberValue;
import app.classfile.annotation.ShortMemberValue;
import app.classfile.annotation.StringMemberValue;

public class AnnotationsAttribute extends Attribute {
    /**
     * Builds a new parser over data on every call, so each call returns new arrays. Any parse
     * failure, including an unknown constant tag, is rethrown as a RuntimeException with the
     * original as its cause.
     */
    public Annotation[] getAnnotations() {
        try {
            return new AnnotationsParser(data, null).parseAnnotations();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        Annotation[] annotations = getAnnotations();
        StringBuilder builder = new StringBuilder();
        int index = 0;
        // Puts ", " only between entries: annotations A and B print as "A, B", and an empty list
        // prints an empty string.
        while (index < annotations.length) {
            int offset = index + 1;
            builder.append(annotations[index].toString());
            if (offset != annotations.length) {
                builder.append(", ");
            }
            index = offset;
        }
        return builder.toString();
    }

    /**
     * The visit hooks are empty here and AnnotationsParser overrides them. Because every read
     * returns the offset after what it consumed, reads chain by feeding each result into the next
     * read.
     */
    public static class AttributeScanner {
        public byte[] data;

        /**
         * Reads count name/value pairs back to back from offset. typeIndex is not used here but is
         * passed on so an override can use it.
         */
        public int readElementPairs(int offset, int typeIndex, int count) throws Exception {
            int position = offset;
            for (int i = 0; i < count; i++) {
                position = readMemberValuePair(position);
            }
            return position;
        }

        public int readAnnotationsArray(int offset, int count) throws Exception {
            throw null;
        }

        public int readElementValueArray(int offset, int count) throws Exception {
            throw null;
        }

        public void readNestedArray(int count, int offset) throws Exception {
            throw null;
        }

        public AttributeScanner(byte[] bytes) {
            this.data = bytes;
        }

        /**
         * A list starts with a big-endian u16 count, and its entries begin two bytes later.
         */
        public final int readAnnotations(int offset) throws Exception {
            return readAnnotationsArray(offset + 2, ByteReader.readU16bit(data, offset));
        }

        /**
         * An annotation body is a u16 type index and a u16 pair count, followed by the pairs from
         * offset + 4.
         */
        public final int readAnnotationFields(int offset) throws Exception {
            return readElementPairs(offset + 4, ByteReader.readU16bit(data, offset), ByteReader.readU16bit(data, offset + 2));
        }

        /**
         * The parameter form starts with a one-byte count, masked to 0..255, and its first list
         * begins at offset 1. readNestedArray takes count before offset, the reverse of the other
         * readers.
         */
        public final void readTopLevel() throws Exception {
            readNestedArray(data[0] & 0xff, 1);
        }

        /**
         * An ordinary annotations attribute has its list at byte 0.
         */
        public final void parse() throws Exception {
            readAnnotations(0);
        }

        /**
         * Called for a nested annotation value with the offset just after its '@' tag byte.
         */
        public int readAnnotation(int offset) throws Exception {
            return readAnnotationFields(offset);
        }

        /**
         * A pair is a u16 name index followed by the element value two bytes later. The name index
         * goes to visitMemberValue.
         */
        public final int readMemberValuePair(int offset) throws Exception {
            return visitMemberValue(offset + 2, ByteReader.readU16bit(data, offset));
        }

        public int visitMemberValue(int offset, int index) throws Exception {
            return readElementValue(offset);
        }

        public void visitPrimitive(int tag, int index) throws Exception {
        }

        public void visitEnum(int offset, int typeNameIndex, int constNameIndex) throws Exception {
        }

        public void visitClass(int offset, int index) throws Exception {
        }

        /**
         * Returns the offset after the value. An enum takes 5 bytes (tag plus two u16 indices), a
         * class or constant takes 3 (tag plus one u16), and an annotation or array takes as many
         * bytes as its contents. Example: bytes 49 00 09 at offset 8 have tag 73 ('I'), so
         * visitPrimitive gets index 9 and 11 is returned.
         */
        public final int readElementValue(int offset) throws Exception {
            // Tags: 'e' enum, 'c' class, '@' annotation, '[' array; any other is a constant
            int typeTagIndex = data[offset] & 0xff;
            if (typeTagIndex == 101) {
                visitEnum(offset, ByteReader.readU16bit(data, offset + 1), ByteReader.readU16bit(data, offset + 3));
                return offset + 5;
            } else if (typeTagIndex == 99) {
                visitClass(offset, ByteReader.readU16bit(data, offset + 1));
                return offset + 3;
            } else if (typeTagIndex == 64) {
                return readAnnotation(offset + 1);
            } else {
                // An array's u16 element count follows the tag, so its elements start at offset +
                // 3.
                if (typeTagIndex == 91) {
                    return readElementValueArray(offset + 3, ByteReader.readU16bit(data, offset + 1));
                }
                // Any tag not matched above is treated as a constant with a u16 index after it.
                // AnnotationsParser throws on constant tags it does not know.
                visitPrimitive(typeTagIndex, ByteReader.readU16bit(data, offset + 1));
                return offset + 3;
            }
        }
    }

    /**
     * Turns the scanner's callbacks into objects. Each element-value read leaves its result in
     * elementValue, readElementPairs leaves the annotation being filled in annotation, and the
     * list readers leave their arrays in annotations and nestedAnnotations.
     */
    public static class AnnotationsParser extends AttributeScanner {
        public Annotation[] annotations;
        public Annotation annotation;
        public Annotation[][] nestedAnnotations;
        public MemberValue elementValue;

        public AnnotationsParser(byte[] data, ConstPool constPool) {
            super(data);
        }

        @Override // app.classfile.AnnotationsAttribute.AttributeScanner
        public int readElementPairs(int offset, int typeIndex, int count) throws Exception {
            // The fresh Annotation becomes the target that visitMemberValue adds pairs to, and it
            // is set before any pair is read.
            this.annotation = new Annotation(typeIndex, null);
            return super.readElementPairs(offset, typeIndex, count);
        }

        /**
         * Calls readAnnotationFields directly, so top-level entries skip readAnnotation's save and
         * restore. After each entry, this.annotation is the one just filled. Example: bytes 00 01
         * 00 05 00 01 00 07 49 00 09 give one annotation of type index 5 with name index 7 mapped
         * to an integer value at index 9, and the method returns 11.
         */
        @Override // app.classfile.AnnotationsAttribute.AttributeScanner
        public int readAnnotationsArray(int offset, int count) throws Exception {
            Annotation[] annotationArr = new Annotation[count];
            int index = offset;
            for (int i = 0; i < count; i++) {
                index = readAnnotationFields(index);
                annotationArr[i] = this.annotation;
            }
            this.annotations = annotationArr;
            return index;
        }

        /**
         * Saves the enclosing annotation because reading the nested body replaces this.annotation.
         * The nested result becomes this value. Restoring the outer annotation sends its remaining
         * pairs to it rather than to the nested one.
         */
        @Override // app.classfile.AnnotationsAttribute.AttributeScanner
        public int readAnnotation(int offset) throws Exception {
            Annotation annotation = this.annotation;
            int readAnnotation = super.readAnnotation(offset);
            this.elementValue = new AnnotationMemberValue(this.annotation, null);
            this.annotation = annotation;
            return readAnnotation;
        }

        /**
         * Each element read overwrites elementValue, so it is copied into values straight after
         * each read. A nested array or annotation leaves its own result there before returning,
         * which lets nesting work. A count of 0 gives an empty array.
         */
        @Override // app.classfile.AnnotationsAttribute.AttributeScanner
        public int readElementValueArray(int offset, int count) throws Exception {
            ArrayMemberValue arrayMemberValue = new ArrayMemberValue(null);
            MemberValue[] values = new MemberValue[count];
            int index = offset;
            for (int i = 0; i < count; i++) {
                index = readElementValue(index);
                values[i] = this.elementValue;
            }
            arrayMemberValue.setValue(values);
            this.elementValue = arrayMemberValue;
            return index;
        }

        @Override // app.classfile.AnnotationsAttribute.AttributeScanner
        public void visitClass(int offset, int index) throws Exception {
            this.elementValue = new ClassMemberValue(index, null);
            super.visitClass(offset, index);
        }

        @Override // app.classfile.AnnotationsAttribute.AttributeScanner
        public void visitPrimitive(int tag, int index) throws Exception {
            // Cases are the ASCII codes of the class-file constant tags: 66 'B', 67 'C', 68 'D',
            // 70 'F', 73 'I', 74 'J', 83 'S', 90 'Z', and 115 's' for a string. Any other value
            // throws.
            switch (tag) {
                case 66:
                    this.elementValue = new ByteMemberValue(index, null);
                    break;
                case 67:
                    this.elementValue = new CharMemberValue(index, null);
                    break;
                case 68:
                    this.elementValue = new DoubleMemberValue(index, null);
                    break;
                case 70:
                    this.elementValue = new FloatMemberValue(index, null);
                    break;
                case 73:
                    this.elementValue = new IntegerMemberValue(index, null);
                    break;
                case 74:
                    this.elementValue = new LongMemberValue(index, null);
                    break;
                case 83:
                    this.elementValue = new ShortMemberValue(index, null);
                    break;
                case 90:
                    this.elementValue = new BooleanMemberValue(index, null);
                    break;
                case 115:
                    this.elementValue = new StringMemberValue(index, null);
                    break;
                default:
                    throw new RuntimeException("unknown tag:" + tag);
            }
            super.visitPrimitive(tag, index);
        }

        @Override // app.classfile.AnnotationsAttribute.AttributeScanner
        public void visitEnum(int offset, int typeNameIndex, int constNameIndex) throws Exception {
            this.elementValue = new EnumMemberValue(typeNameIndex, constNameIndex, null);
            super.visitEnum(offset, typeNameIndex, constNameIndex);
        }

        /**
         * Reads the value first so that elementValue holds it, then adds it to the current
         * annotation under the pair's name index. For a nested annotation value, readAnnotation
         * has already restored the enclosing annotation by this point.
         */
        @Override // app.classfile.AnnotationsAttribute.AttributeScanner
        public int visitMemberValue(int offset, int index) throws Exception {
            int visitMemberValue = super.visitMemberValue(offset, index);
            this.annotation.addMemberValue(index, this.elementValue);
            return visitMemberValue;
        }

        /**
         * Reads one annotation list per parameter, copying this.annotations out after each read
         * because the next read replaces it. Example: data 02 00 00 00 00 gives two parameters,
         * each with an empty array.
         */
        @Override // app.classfile.AnnotationsAttribute.AttributeScanner
        public void readNestedArray(int count, int offset) throws Exception {
            Annotation[][] annotationArr = new Annotation[count][];
            int index = offset;
            for (int i = 0; i < count; i++) {
                index = readAnnotations(index);
                annotationArr[i] = this.annotations;
            }
            this.nestedAnnotations = annotationArr;
        }

        /**
         * parse() leaves the top-level list in annotations, which is returned.
         */
        public Annotation[] parseAnnotations() throws Exception {
            parse();
            return this.annotations;
        }

        /**
         * readTopLevel leaves one array per parameter in nestedAnnotations.
         */
        public Annotation[][] parseParameterAnnotations() throws Exception {
            readTopLevel();
            return this.nestedAnnotations;
        }
    }
}
