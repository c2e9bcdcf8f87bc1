// Stand-in for the AppLovin MAX ad service's error.
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
