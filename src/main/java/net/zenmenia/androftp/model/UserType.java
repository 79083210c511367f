package net.zenmenia.androftp.model;

/**
 * Kind of login used for a connection.
 */

public enum UserType {
   /**
    * ConnectionInfo uses NORMAL unless it is set otherwise.
    */
   ANONYMOUS, // anonymous connection
   NORMAL;   // normal connection
}
