/*
 * Serializable order record with buyer, address, payment amounts, city print texts and the ordered
 * product lines as public fields and no logic; fields start null or zero until assigned.
 */
package com.gprinter.data;

import java.io.Serializable;
import java.util.List;

public class OrderDetailData implements Serializable {
    public String orderNo;
    public String orderCreateTime;
    public String companyname;
    public String userName;
    public String mobileNo;
    public String detailAddress;
    public String companyOwnerName;
    public String payTypeName;
    public double totalReduceAmount;
    public double orderAmount;
    public double payableAmount;
    public String cityDeclaration;
    public String cityPrintSubscriptions;
    public String cityPrintTitle;
    public String cityPrintAgencyDes;
    public List<ProductItem> productItems;
}
