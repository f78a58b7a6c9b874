/*
 * Pairs a bank name with its code. Natural ordering sorts banks by name ignoring case, so sorted
 * lists come out alphabetical.
 */
package com.zalleren.android.model;

public class IDealBank implements Comparable<IDealBank>{
    public String bankName;
    public String bankCode;
    
    public IDealBank(String name, String code){
        this.bankName = name;
        this.bankCode = code;
    }
    
    /**
     * only compare name, not code 
     */
    @Override
    public int compareTo(IDealBank another) {
        return this.bankName.compareToIgnoreCase(another.bankName);
    }
}
