/*
 * Numeric status codes wrapped as serializable value objects, with predefined instances for 0
 * through 50 and 1000 and named aliases for some of them. Identity is the int code alone: equals
 * and hashCode compare and return it, and toString prints it in decimal. So a code built with new
 * ErrorCode(n) or restored by deserialization equals the matching constant, though it is not the
 * same reference. The CODES array holds the 0 to 50 constants in order.
 */
package com.ralnerex.sdk;

import java.io.Serializable;

public final class ErrorCode implements Serializable {

    /**
     * The numeric suffix of each name matches its code; CODE_14 wraps 14.
     */
    public static final ErrorCode CODE_0 = new ErrorCode(0);
    public static final ErrorCode CODE_1 = new ErrorCode(1);
    public static final ErrorCode CODE_2 = new ErrorCode(2);
    public static final ErrorCode CODE_3 = new ErrorCode(3);

    public static final ErrorCode CODE_4 = new ErrorCode(4);
    public static final ErrorCode CODE_5 = new ErrorCode(5);
    public static final ErrorCode CODE_6 = new ErrorCode(6);
    public static final ErrorCode CODE_7 = new ErrorCode(7);
    public static final ErrorCode CODE_8 = new ErrorCode(8);
    public static final ErrorCode CODE_9 = new ErrorCode(9);

    public static final ErrorCode CODE_10 = new ErrorCode(10);
    public static final ErrorCode CODE_11 = new ErrorCode(11);
    public static final ErrorCode CODE_12 = new ErrorCode(12);
    public static final ErrorCode CODE_13 = new ErrorCode(13);
    public static final ErrorCode CODE_14 = new ErrorCode(14);
    public static final ErrorCode CODE_15 = new ErrorCode(15);
    public static final ErrorCode CODE_16 = new ErrorCode(16);
    public static final ErrorCode CODE_17 = new ErrorCode(17);
    public static final ErrorCode CODE_18 = new ErrorCode(18);
    public static final ErrorCode CODE_19 = new ErrorCode(19);

    public static final ErrorCode CODE_20 = new ErrorCode(20);
    public static final ErrorCode CODE_21 = new ErrorCode(21);
    public static final ErrorCode CODE_22 = new ErrorCode(22);
    public static final ErrorCode CODE_23 = new ErrorCode(23);
    public static final ErrorCode CODE_24 = new ErrorCode(24);
    public static final ErrorCode CODE_25 = new ErrorCode(25);
    public static final ErrorCode CODE_26 = new ErrorCode(26);
    public static final ErrorCode CODE_27 = new ErrorCode(27);
    public static final ErrorCode CODE_28 = new ErrorCode(28);
    public static final ErrorCode CODE_29 = new ErrorCode(29);

    public static final ErrorCode CODE_30 = new ErrorCode(30);
    public static final ErrorCode CODE_31 = new ErrorCode(31);
    public static final ErrorCode CODE_32 = new ErrorCode(32);
    public static final ErrorCode CODE_33 = new ErrorCode(33);
    public static final ErrorCode CODE_34 = new ErrorCode(34);
    public static final ErrorCode CODE_35 = new ErrorCode(35);
    public static final ErrorCode CODE_36 = new ErrorCode(36);
    public static final ErrorCode CODE_37 = new ErrorCode(37);
    public static final ErrorCode CODE_38 = new ErrorCode(38);
    public static final ErrorCode CODE_39 = new ErrorCode(39);

    public static final ErrorCode CODE_40 = new ErrorCode(40);
    public static final ErrorCode CODE_41 = new ErrorCode(41);
    public static final ErrorCode CODE_42 = new ErrorCode(42);
    public static final ErrorCode CODE_43 = new ErrorCode(43);
    public static final ErrorCode CODE_44 = new ErrorCode(44);
    public static final ErrorCode CODE_45 = new ErrorCode(45);
    public static final ErrorCode CODE_46 = new ErrorCode(46);
    public static final ErrorCode CODE_47 = new ErrorCode(47);
    public static final ErrorCode CODE_48 = new ErrorCode(48);
    public static final ErrorCode CODE_49 = new ErrorCode(49);
    
    public static final ErrorCode CODE_50 = new ErrorCode(50);

    /**
     * CODE_1000 sits apart from the 0 to 50 run and is not an element of CODES.
     */
    public static final ErrorCode CODE_1000 = new ErrorCode(1000);

    /**
     * Names of the push message types the handlers route on.
     */
    public static final ErrorCode CONTACT = CODE_2;
    /**
     * Each alias is the same instance as its numbered constant, so ERROR == CODE_5 holds as well
     * as equals; a new alias should point at an existing constant.
     */
    public static final ErrorCode ERROR = CODE_5;
    public static final ErrorCode FILE = CODE_14;
    public static final ErrorCode SYSTEM_MESSAGE = CODE_15;
    public static final ErrorCode VIRTUAL_CONTACT = CODE_29;
    public static final ErrorCode SERVER_STATUS = CODE_38;
    public static final ErrorCode SETTINGS = CODE_40;

    /**
     * Listed in code order, so CODES[n] has code n for every n from 0 to 50; a new constant must
     * go at its own index to keep that true.
     */
    private static final ErrorCode[] CODES = {
            CODE_0,
            CODE_1,
            CODE_2,
            CODE_3,

            CODE_4,
            CODE_5,
            CODE_6,
            CODE_7,
            CODE_8,
            CODE_9,

            CODE_10,
            CODE_11,
            CODE_12,
            CODE_13,
            CODE_14,
            CODE_15,
            CODE_16,
            CODE_17,
            CODE_18,
            CODE_19,

            CODE_20,
            CODE_21,
            CODE_22,
            CODE_23,
            CODE_24,
            CODE_25,
            CODE_26,
            CODE_27,
            CODE_28,
            CODE_29,

            CODE_30,
            CODE_31,
            CODE_32,
            CODE_33,
            CODE_34,
            CODE_35,
            CODE_36,
            CODE_37,
            CODE_38,
            CODE_39,

            CODE_40,
            CODE_41,
            CODE_42,
            CODE_43,
            CODE_44,
            CODE_45,
            CODE_46,
            CODE_47,
            CODE_48,
            CODE_49,
            
            CODE_50,
    };

    /**
     * The whole identity of the value; being final, a constant cannot change after class
     * initialization.
     */
    private final int code;


    /**
     * Any int is accepted, including ones with no predefined constant; such a code still compares
     * by value.
     */
    public ErrorCode(int code) {
        this.code = code;
    }


    /**
     * Compare with equals rather than == because instances built here or deserialized are distinct
     * objects; new ErrorCode(5).equals(ERROR) is true.
     */
    public final boolean equals(Object obj) {
        return this == obj
                || obj instanceof ErrorCode
                && code == ((ErrorCode) obj).code;
    }


    /**
     * Returning the code keeps hashCode consistent with equals, so equal codes share a hash
     * bucket.
     */
    public final int hashCode() {
        return code;
    }


    /**
     * Decimal text of the code, e.g. "38" for SERVER_STATUS.
     */
    public final String toString() {
        return code + "";
    }
}
