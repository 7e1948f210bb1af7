package com.lorvevel.libfota1562.constant;

/** Version and FOTA state word (hex text such as "02 11") of a single device. */
public class FotaSingleInfo {
    public String agentVersion;
    public String agentFotaState;
}
