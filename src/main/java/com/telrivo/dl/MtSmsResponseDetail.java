package com.telrivo.dl;

/**
 * One entry of the smses list in a send reply.
 */
public class MtSmsResponseDetail {

}
