/*
 * Stand-in for the maker's diagnostic echo web service, not available outside its product:
 * {http://diagnostic.jaxws.wsmtest/}DiagnosticService, port DiagnosticPort, served by the
 * application at /Diagnostic/DiagnosticService (see web.xml).
 */
package wsmtest.jaxws.diagnostic;

import javax.jws.WebService;

@WebService(serviceName = "DiagnosticService", portName = "DiagnosticPort")
public class DiagnosticService
{
  /**
   * Returns the text it is given.
   */
  public String echo(String text)
  {
    return text;
  }
}
