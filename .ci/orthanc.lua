-- The test Orthanc as a protected DICOMweb server: a request that carries a credential must carry the right one.
-- HTTP Basic alice:secret (or the empty one the orthancplugin always sends), the bearer token the sign-in stand-in
-- hands out, or its session cookie. A request without any credential passes (authentication "none").
function IncomingHttpRequestFilter(method, uri, ip, username, httpHeaders)
  local auth = httpHeaders['authorization']
  if auth ~= nil and auth ~= 'Basic Og==' and auth ~= 'Basic YWxpY2U6c2VjcmV0' and auth ~= 'Bearer signed-in-token' then
    return false
  end
  local cookie = httpHeaders['cookie']
  if cookie ~= nil and not string.find(cookie, 'suid=signed-in-session', 1, true) then
    return false
  end
  return true
end
