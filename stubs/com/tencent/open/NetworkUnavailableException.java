// Stand-in for the QQ Open SDK's no-network failure (only named by the request callback).
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
