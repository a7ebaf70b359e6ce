package com.selvilia.transwhizlibrary.data;

/**
 * Suffix match entry; m_sSuffix starts null while the two ints start at zero.
 */
public class SuffixItemData
{
    //是字典中的詞 or 后綴
    public int m_iSuffixType = 0;
    //后綴長度 or 詞的實際長度
    public int m_iAdjustSuffixLen = 0;
    //字典中的 near suffix 
    public String m_sSuffix;
}
