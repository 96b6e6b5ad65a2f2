package com.renritor.jdbc.upd.protocol;

import com.renritor.jdbc.upd.driver.cloud.DriverConstants;

import java.time.Duration;

/**
 * UPD protocol constants
 */
public class UPDConstants {

    // Connection idle timeout
    public static final Duration IDLE_TIMEOUT = DriverConstants.IDLE_TIMEOUT;

}
