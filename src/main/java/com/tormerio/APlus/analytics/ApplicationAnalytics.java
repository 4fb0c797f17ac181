package com.tormerio.APlus.analytics;

import com.tormerio.util.Logger2;

public class ApplicationAnalytics extends Logger2 {
}
