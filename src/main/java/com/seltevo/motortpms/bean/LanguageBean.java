/*
 * Holds one language entry as a display name and a language code, both fixed when constructed.
 */
package com.seltevo.motortpms.bean;

public class LanguageBean {
    private String name;
    private String language;

    public LanguageBean(String name, String language) {
        this.name = name;
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }
}
