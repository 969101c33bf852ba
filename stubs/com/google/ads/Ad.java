// Stand-in for the ad SDK's com.google.ads.Ad: no ad server is reached here.
package com.google.ads;

public interface Ad {
}
