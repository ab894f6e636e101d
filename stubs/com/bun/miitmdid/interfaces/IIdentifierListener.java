package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA OAID SDK's answer listener (see com.bun.miitmdid.core.MdidSdkHelper). */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
