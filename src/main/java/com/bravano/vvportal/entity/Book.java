/*
 * A serializable book record whose public fields are set by callers; EpubActivity receives it
 * whole as an intent extra.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class Book implements Serializable {
    public String id;
    public String name;
    public String identifier;
    public String ownerId;
    public String ownerIdentifier;
    // 试读页数: pages that may be read before the book is bought; 0 means the whole book.
    public int trialPages;
}
