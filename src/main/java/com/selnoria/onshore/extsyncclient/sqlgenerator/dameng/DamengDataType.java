package com.selnoria.onshore.extsyncclient.sqlgenerator.dameng;

/**
 * Dameng column type names. Each text value is spelled the same as its constant, and getText
 * supplies the name written into the converted ColDataType.
 */
public enum DamengDataType {
    VARCHAR("VARCHAR"),
    TINYINT("TINYINT"),
    SMALLINT("SMALLINT"),
    INT("INT"),
    INTEGER("INTEGER"),
    BIGINT("BIGINT"),
    NUMBER("NUMBER"),
    DEC("DEC"),
    DECIMAL("DECIMAL"),
    NUMERIC("NUMERIC"),
    BIT("BIT"),
    DATE("DATE"),
    TIME("TIME"),
    TIMESTAMP("TIMESTAMP"),
    TEXT("TEXT"),
    LONG("LONG"),
    LONGVARCHAR("LONGVARCHAR"),
    IMAGE("IMAGE"),
    LONGVARBINARY("LONGVARBINARY"),
    BLOB("BLOB"),
    CLOB("CLOB"),
    BFILE("BFILE");
    private String text;
    DamengDataType(String text){
        this.text = text;
    }

    public String getText(){
        return this.text;
    }
}
