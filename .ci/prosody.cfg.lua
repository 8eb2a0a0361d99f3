-- The XMPP server the library's XMPP job runs against (.ci/xmpp starts it): loopback only,
-- plain authentication without TLS, accounts kept under /tmp.
run_as_root = true
certificates = "/tmp/foxstore-prosody"
pidfile = "/tmp/foxstore-prosody/prosody.pid"
data_path = "/tmp/foxstore-prosody/data"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "ping" }
modules_disabled = { "s2s", "tls" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
log = { warn = "/tmp/foxstore-prosody/prosody.log" }
VirtualHost "127.0.0.1"
