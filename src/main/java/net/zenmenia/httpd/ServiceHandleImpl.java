/*
 * Wraps an iHttpService instance as a ServiceHandle, keeping a final reference to it.
 */
package net.zenmenia.httpd;

class ServiceHandleImpl implements ServiceHandle
{
  final iHttpService service;
    

  ServiceHandleImpl(iHttpService service) {
    this.service = service;
  }

}
