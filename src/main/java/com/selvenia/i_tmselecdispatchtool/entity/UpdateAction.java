/*
 * Plain holder for a force flag, feature text and app link.
 */
package com.selvenia.i_tmselecdispatchtool.entity;

public class UpdateAction {
    public int ForceFlag;
    public String newFeature;
    public String appLink;
}
