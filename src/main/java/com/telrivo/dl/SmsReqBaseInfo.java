package com.telrivo.dl;

/**
 * Base of the SMS platform's request data classes.
 */
public class SmsReqBaseInfo {

}
