// Stand-in for the Crashlytics kit, handed to the Fabric stand-in.
package com.crashlytics.android

class Crashlytics
