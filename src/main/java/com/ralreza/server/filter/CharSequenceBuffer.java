/*
 * Collects text written as slices of char arrays and reads it back as a CharSequence, with six
 * storage strategies picked by Type through the create factory. A caller builds one with a
 * positive capacity, calls append any number of times, then finish before reading with length,
 * charAt, subSequence or toString, and reset to start over. Whether finish matters differs between
 * forms: the STRING and CHAR_BUFFER forms show appended text only after finish, while the
 * STRING_BUILDER and ARRAY forms show it at once. The CHAR_BUFFER and ARRAY forms allocate fixed
 * storage of exactly the capacity, so appends past it throw.
 */
package com.ralreza.server.filter;

import com.ralreza.util.h;
import com.ralreza.util.vA;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class CharSequenceBuffer implements CharSequence
{
    /**
     * Names each storage strategy; the boolean given to each constant marks the two circular ones,
     * and isCircular reports it.
     */
    public enum Type
    {
        STRING(false),
        STRING_BUILDER(false),
        CHAR_BUFFER(false),
        CIRCULAR_BUFFER(true),
        CIRCULAR_CHAR_BUFFER(true),
        ARRAY(false);

        private final boolean _isCircular;

        Type(boolean isCircular)
        {
            _isCircular = isCircular;
        }

        public final boolean isCircular()
        {
            return _isCircular;
        }
    }

    private final Type type;
    private final int  capacity;

    /**
     * A capacity of zero or less is rejected; the type is stored as given and decides what getType
     * and isCircular report.
     */
    protected CharSequenceBuffer(Type type, int capacity)
    {
        if (capacity <= 0)
        {
            throw new IllegalArgumentException("capacity (" + capacity + ") must be greater than 0");
        }

        this.type     = type;
        this.capacity = capacity;
    }

    public final Type getType()
    {
        return type;
    }

    public final boolean isCircular()
    {
        return type.isCircular();
    }

    public final int getCapacity()
    {
        return capacity;
    }

    /**
     * Subclasses implement these; append takes count chars starting at sourceOffset, and finish is
     * the step that makes appended text visible in the forms that hold it back.
     */
    public abstract void reset();
    public abstract void append(char[] buffer, int sourceOffset, int count);
    public abstract void finish();
    public abstract String toString();

    /**
     * Maps each Type to its private implementation; a null type makes the switch throw
     * NullPointerException before any case is tried.
     */
    public static final CharSequenceBuffer create(Type type, int capacity)
    {
        CharSequenceBuffer buffer;

        switch (type)
        {
            case STRING:
            {
                buffer = new StringCharSequenceBuffer(capacity);
                break;
            }
            case STRING_BUILDER:
            {
                buffer = new StringBuilderCharSequenceBuffer(capacity);
                break;
            }
            case CHAR_BUFFER:
            {
                buffer = new CharBufferCharSequenceBuffer(capacity);
                break;
            }
            case CIRCULAR_BUFFER:
            {
                buffer = new CircularBufferCharSequenceBuffer(capacity);
                break;
            }
            case CIRCULAR_CHAR_BUFFER:
            {
                buffer = new CircularCharBufferCharSequenceBuffer(capacity);
                break;
            }
            case ARRAY:
            {
                buffer = new ArrayCharSequenceBuffer(capacity);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Unsupported type: " + type);
            }
        }

        return buffer;
    }

    private static final class StringCharSequenceBuffer extends CharSequenceBuffer
    {
        /**
         * builder exists only from the first append after a reset or finish until the next finish;
         * value is the only text readers see.
         */
        private StringBuilder builder;
        private String        value;

        public StringCharSequenceBuffer(int capacity)
        {
            super(Type.STRING, capacity);
            // Starts with an empty value and no builder, the same state reset gives later.
            reset();
        }

        @Override
        public final void reset()
        {
            builder = null;
            value   = "";
        }

        @Override
        public final void append(char[] buffer, int sourceOffset, int count)
        {
            // Seeding the new builder with value makes appends after a finish extend the earlier
            // text. Example: append "ab", finish, append "c", finish gives "abc"; before the
            // second finish, length() still returns 2.
            if (builder == null)
            {
                builder = new StringBuilder(getCapacity());
                builder.append(value);
            }

            builder.append(buffer, sourceOffset, count);
        }

        @Override
        public final void finish()
        {
            // With no append since the last finish, value is kept rather than replaced.
            value   = (builder == null) ? value : builder.toString();
            builder = null;
        }

        @Override
        public final int length()
        {
            return value.length();
        }

        @Override
        public final char charAt(int index)
        {
            return value.charAt(index);
        }

        @Override
        public final CharSequence subSequence(int start, int end)
        {
            return value.subSequence(start, end);
        }

        @Override
        public final String toString()
        {
            return value;
        }
    }

    /**
     * Reads go straight to the builder, so appended text is visible at once and finish has nothing
     * to do.
     */
    private static final class StringBuilderCharSequenceBuffer extends CharSequenceBuffer
    {
        private StringBuilder builder;

        public StringBuilderCharSequenceBuffer(int capacity)
        {
            super(Type.STRING_BUILDER, capacity);
            reset();
        }

        @Override
        public final void reset()
        {
            builder = new StringBuilder(getCapacity());
        }

        @Override
        public final void append(char[] buffer, int sourceOffset, int count)
        {
            builder.append(buffer, sourceOffset, count);
        }

        @Override
        public final void finish()
        {
            // Do nothing.
        }

        @Override
        public final int length()
        {
            return builder.length();
        }

        @Override
        public final char charAt(int index)
        {
            return builder.charAt(index);
        }

        @Override
        public final CharSequence subSequence(int start, int end)
        {
            return builder.subSequence(start, end);
        }

        @Override
        public final String toString()
        {
            return builder.toString();
        }
    }

    private static final class CharBufferCharSequenceBuffer extends CharSequenceBuffer
    {
        private final CharBuffer buffer;
        /**
         * position keeps the write offset separately, because finish flips the CharBuffer and
         * moves its own position back to zero.
         */
        private int position;

        public CharBufferCharSequenceBuffer(int capacity)
        {
            super(Type.CHAR_BUFFER, capacity);

            buffer = CharBuffer.allocate(capacity);
            reset();
        }

        @Override
        public final void reset()
        {
            buffer.clear();
            position = 0;
        }

        @Override
        public final void append(char[] buffer, int sourceOffset, int count)
        {
            // Setting position and then a limit of exactly position + count lets put write the
            // chars; a limit above the capacity makes limit throw IllegalArgumentException.
            // Example: with capacity 4, appending 3 then 2 chars fails on the second call.
            this.buffer.position(position);
            this.buffer.limit(position + count);
            this.buffer.put(buffer, sourceOffset, count);
            position = this.buffer.position();
        }

        @Override
        public final void finish()
        {
            // Before finish, position equals limit, so length() is 0 and reads see nothing; flip
            // sets the limit to the written end and position to zero. Example: append 3 then 2
            // chars, finish, and length() is 5.
            buffer.flip();
        }

        @Override
        public final int length()
        {
            return buffer.length();
        }

        @Override
        public final char charAt(int index)
        {
            return buffer.charAt(index);
        }

        @Override
        public final CharSequence subSequence(int start, int end)
        {
            return buffer.subSequence(start, end);
        }

        @Override
        public final String toString()
        {
            return buffer.toString();
        }
    }

    private static final class CircularBufferCharSequenceBuffer extends CharSequenceBuffer
    {
        private final vA<Character> buffer;

        public CircularBufferCharSequenceBuffer(int capacity)
        {
            super(Type.CIRCULAR_BUFFER, capacity);

            buffer = new vA<Character>(capacity);
            reset();
        }

        @Override
        public final void reset()
        {
            buffer.clear();
        }

        /**
         * Each char is boxed into a Character and the batch is handed over in one addAll call.
         */
        @Override
        public final void append(char[] buffer, int sourceOffset, int count)
        {
            List<Character> characters = new ArrayList<Character>(count);
            for (int i = sourceOffset; i < sourceOffset + count; i++)
            {
                characters.add(new Character(buffer[i]));
            }

            this.buffer.addAll(characters);
        }

        @Override
        public final void finish()
        {
            // Do nothing.
        }

        @Override
        public final int length()
        {
            return buffer.size();
        }

        @Override
        public final char charAt(int index)
        {
            return buffer.get(index);
        }

        @Override
        public final CharSequence subSequence(int start, int end)
        {
            // The chars from start up to end are copied into a new String, so the result does not
            // follow later appends; toString uses this over the whole length.
            StringBuilder sb = new StringBuilder(end - start);
            for (Character c : buffer.subList(start, end))
            {
                sb.append(c.charValue());
            }

            return sb.toString();
        }

        @Override
        public final String toString()
        {
            return subSequence(0, length()).toString();
        }
    }

    /**
     * Passes each operation to the h instance created with the same capacity; finish does nothing
     * here.
     */
    private static final class CircularCharBufferCharSequenceBuffer extends CharSequenceBuffer
    {
        private final h buffer;

        public CircularCharBufferCharSequenceBuffer(int capacity)
        {
            super(Type.CIRCULAR_CHAR_BUFFER, capacity);

            buffer = new h(capacity);
            reset();
        }

        @Override
        public final void reset()
        {
            buffer.C();
        }

        @Override
        public final void append(char[] buffer, int sourceOffset, int count)
        {
            this.buffer.A(buffer, sourceOffset, count);
        }

        @Override
        public final void finish()
        {
            // Do nothing.
        }

        @Override
        public final int length()
        {
            return buffer.length();
        }

        @Override
        public final char charAt(int index)
        {
            return buffer.charAt(index);
        }

        @Override
        public final CharSequence subSequence(int start, int end)
        {
            return buffer.subSequence(start, end);
        }

        @Override
        public final String toString()
        {
            return buffer.toString();
        }
    }

    private static final class ArrayCharSequenceBuffer extends CharSequenceBuffer
    {
        private final char[] array;
        /**
         * position is both the next write index and the length readers see; reset only rewinds it
         * and leaves earlier chars in the array.
         */
        private int position;

        public ArrayCharSequenceBuffer(int capacity)
        {
            super(Type.ARRAY, capacity);

            array = new char[capacity];
            reset();
        }

        @Override
        public final void reset()
        {
            position = 0;
        }

        @Override
        public final void append(char[] buffer, int sourceOffset, int count)
        {
            // System.arraycopy throws IndexOutOfBoundsException when position + count exceeds the
            // capacity, and position is then left unchanged. Example: capacity 4, append 3 chars,
            // then appending 2 throws.
            System.arraycopy(buffer, sourceOffset, array, position, count);
            position += count;
        }

        @Override
        public final void finish()
        {
            // Do nothing.
        }

        @Override
        public final int length()
        {
            return position;
        }

        @Override
        public final char charAt(int index)
        {
            return array[index];
        }

        @Override
        public final CharSequence subSequence(int start, int end)
        {
            // CharBuffer.wrap is backed by the array rather than a copy, so a later reset and
            // append can change the chars seen through the returned sequence.
            return CharBuffer.wrap(array, start, end - start);
        }

        @Override
        public final String toString()
        {
            return new String(array, 0, position);
        }
    }
}
