/*
 * Names the record kinds by their lowercase wire strings and maps any string back to its constant,
 * falling back to UNKNOWN.
 */
package com.estimote.sdk.records;

import com.estimote.sdk.utils.Preconditions;

public enum RecordType
{
  URI("uri"), 

  ANDROID_PACKAGE("android_package"), 

  UNKNOWN("unknown");

  public final String recordString;

  private RecordType(String recordString)
  {
    this.recordString = recordString;
  }

  public static RecordType fromRecordString(String recordString)
  {
    Preconditions.checkNotNull(recordString, "recordString == null");
    for (RecordType recordType : values()) {
      // Matching ignores case, so "URI" and "uri" both give URI.
      if (recordString.equalsIgnoreCase(recordType.recordString)) {
        return recordType;
      }
    }
    return UNKNOWN;
  }

  @Override
  public String toString()
  {
    // Returns the wire string, so fromRecordString(type.toString()) gives back the same constant.
    return this.recordString;
  }
}
