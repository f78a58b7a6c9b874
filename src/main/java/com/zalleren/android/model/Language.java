/*
 * Holds a language's id, code, name, text, SEO key, URL prefix and position.
 */
package com.zalleren.android.model;

public class Language
{
    public String language_id;
    public String language_code;
    public String language_name;
    public String language_text;
    public String seo_key;
    public String url_prefix;
    public int position;
}
