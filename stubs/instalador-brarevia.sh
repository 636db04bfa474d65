#!/bin/sh
# Stand-in for the BrareVia installer, served by a plain static server from stubs/: installing means, to the
# launcher, that the registry (the stand-in stubs/reg) tells where brareVia.exe is, here stubs/brareVia.exe.
# It runs from the launcher's working directory, the repo root, and writes nothing to the launcher's pipes.
chave='HKLM\SOFTWARE\Microsoft\Windows\CurrentVersion\App Paths\brareVia.exe'
printf '%s\t%s\n' "$chave" "$PWD/stubs/brareVia.exe" >> "${BRAREVIA_REGISTRO:-$PWD/stubs/registry.txt}"
