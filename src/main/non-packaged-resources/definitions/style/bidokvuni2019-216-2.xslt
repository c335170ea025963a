<?xml version="1.0" encoding="UTF-8"?>
<!-- Formatierte Ausgabe der Bildungsdokumentation: dieselbe Liste wie für die Wissensbilanz -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="wbv2025-176-1.xslt"/>
  <xsl:param name="titel" select="'Bildungsdokumentation'"/>
</xsl:stylesheet>
