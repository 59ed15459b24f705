// Stand-in for the Answers kit, handed to the Fabric stand-in.
package com.crashlytics.android.answers

class Answers
