package com.galdevex.bean;

/**
 * Row of a notice list reply (JsonData.getMessage). Filled by JsonData.convertJsonToModel, which
 * sets each field from the JSON key of the same name; nothing reads it yet.
 */
public class NoticeInfo {
}
