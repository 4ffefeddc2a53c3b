// Stand-in for the China Telecom eCloud OOS build of the AWS Android SDK (its own constructors and
// options are not in the served com.amazonaws artifacts): an object's metadata.
package com.amazonaws.services.s3.model;

public class ObjectMetadata {
}
