// Stand-in for the iFlytek MSC speech SDK: the callback that reports engine initialisation
// (0 = success). The stand-in engines always report 0.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
