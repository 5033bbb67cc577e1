// Stand-in for com.androidnetworking.common.Priority (Fast Android Networking, not served by any registry here).
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
