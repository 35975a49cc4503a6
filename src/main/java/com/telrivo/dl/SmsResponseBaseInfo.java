package com.telrivo.dl;

/**
 * Base of the SMS platform's reply data classes.
 */
public class SmsResponseBaseInfo {

}
