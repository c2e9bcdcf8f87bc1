// Stand-in for the AppLovin MAX ad service's reward.
package com.applovin.mediation;

public class MaxReward {
}
