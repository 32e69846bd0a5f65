/*
 * Holds a photo collection's ID and display name as two public, mutable string fields.
 */
package com.pelsara.snap.cws;

public class PhotoCollection {

    public String photoCollectionID;
    public String photoCollectionName;
}
