/*
 * Audio record whose two strings start empty and whose flag starts at zero.
 */
package com.selvilia.transwhizlibrary.data;

public class WordAudioData {

    // word发音路径字符串
    public String sAdditional;
    // 缺省美音还是英音
    public String sDefaultVoiceID;

    // 只@于Pro版的生字游
    public int iForProVersionOnly;

    public WordAudioData() {
        sAdditional = "";
        sDefaultVoiceID = "";
        iForProVersionOnly = 0;
    }

}
