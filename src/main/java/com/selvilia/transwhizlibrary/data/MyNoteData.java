/*
 * Wraps one note string, which starts empty rather than null.
 */
package com.selvilia.transwhizlibrary.data;

public class MyNoteData {
    //用户笔记文本
    public String sNote;
    //构造函数
    public MyNoteData() {
        sNote = "";
    }
}
