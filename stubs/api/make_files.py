# Makes the binary example files the API stand-in serves: solid-colour PNGs, one small PDF and the
# offline web package (zip with index.html at its root). Run from anywhere: python3 stubs/api/make_files.py
import os, struct, zlib, zipfile

files = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'files')

def chunk(kind, data):
	return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)

def png(name, rgb, width=200, height=150):
	row = b'\0' + bytes.fromhex(rgb) * width
	body = chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(row * height, 9)) + chunk(b'IEND', b'')
	with open(os.path.join(files, 'img', name + '.png'), 'wb') as f:
		f.write(b'\x89PNG\r\n\x1a\n' + body)

def pdf(name, text):
	stream = b'BT /F1 18 Tf 72 720 Td (' + text.encode('ascii') + b') Tj ET'
	objects = [b'<< /Type /Catalog /Pages 2 0 R >>', b'<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
		b'<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>',
		b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
		b'<< /Length ' + str(len(stream)).encode() + b' >>\nstream\n' + stream + b'\nendstream']
	out, offsets = b'%PDF-1.4\n', []
	for i, body in enumerate(objects, 1):
		offsets.append(len(out))
		out += str(i).encode() + b' 0 obj\n' + body + b'\nendobj\n'
	xref = len(out)
	out += b'xref\n0 ' + str(len(objects) + 1).encode() + b'\n0000000000 65535 f \n' + b''.join(b'%010d 00000 n \n' % o for o in offsets)
	out += b'trailer\n<< /Size ' + str(len(objects) + 1).encode() + b' /Root 1 0 R >>\nstartxref\n' + str(xref).encode() + b'\n%%EOF\n'
	with open(os.path.join(files, 'docs', name), 'wb') as f:
		f.write(out)

def page(title, body):
	return ('<!doctype html><html><head><meta charset="utf-8"><title>' + title + '</title></head><body>'
		'<h1>' + title + '</h1>' + body + '</body></html>\n')

for folder in ('img', 'docs', 'weboffline'):
	os.makedirs(os.path.join(files, folder), exist_ok=True)
for name, rgb in (('azul', '2E75B6'), ('verde', '548235'), ('ocre', '7F6000'), ('teja', '843C0C'), ('rojo', 'C00000'), ('morado', '7030A0'), ('gris', '7F7F7F')):
	png(name, rgb)
pdf('documento.pdf', 'Sociedad Medica del Norte - documento de ejemplo')
with zipfile.ZipFile(os.path.join(files, 'weboffline', 'guia.zip'), 'w', zipfile.ZIP_DEFLATED) as z:
	for name, text in (('index.html', page('Guía del socio', '<p>Esta guía se consulta sin conexión.</p><p><a href="programa.html">Programa del congreso</a></p>')),
			('programa.html', page('Programa del congreso', '<p>Jueves: ponencias. Viernes: talleres.</p><p><a href="index.html">Volver</a></p>'))):
		z.writestr(zipfile.ZipInfo(name, (2026, 12, 1, 10, 0, 0)), text.encode('utf-8'))
