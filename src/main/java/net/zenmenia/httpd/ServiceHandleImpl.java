package net.zenmenia.httpd;

/**
 * Links a ServiceHandle back to its owning iHttpService.
 */
class ServiceContextImpl implements ServiceHandle
{
  final iHttpService service;
    

  ServiceContextImpl(iHttpService service) {
    this.service = service;
  }

}
